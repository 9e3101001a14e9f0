/*
 * Fans one IReportObserver callback out to a list of registered observers, so callers can hand a
 * single observer to the producer while many listeners receive each data and heartbeat result.
 * Every method is synchronized on the instance, so registration and dispatch are serialized
 * against each other.
 */
package com.eltator.reportbus.util;

import com.eltator.reportbus.async.observer.IReportObserver;

import java.util.ArrayList;
import java.util.Iterator;

public final class BusObserver implements IReportObserver {

    /**
     * Registered observers in insertion order; dispatch follows this order.
     */
    private ArrayList<IReportObserver> obs;

    public BusObserver(){
       obs = new ArrayList<>(2);
    }


    public synchronized void add(IReportObserver ob){
        // Nulls are rejected here, so dispatch normally never meets a null entry.
        if(ob != null){
            obs.add(ob);
        }

    }


    /**
     * Matches with equals, so every entry equal to ob is dropped, not only the first; null entries
     * are removed along the way.
     */
    public synchronized void remove(IReportObserver ob){
        Iterator<IReportObserver> ite = obs.iterator();
        while (ite.hasNext()){
            IReportObserver rev = ite.next();
            if(rev == null){
                ite.remove();
            }else{
                if(rev.equals(ob)){
                    ite.remove();
                }

            }
        }

    }

    public synchronized void remove(){
          obs.clear();
    }


    @Override
    public synchronized void onDataArrived(String result ) {
        // Iterates over a copy, so an observer that calls add or remove from inside its callback
        // on the same thread changes obs without breaking this loop.
        Iterator<IReportObserver> ite = new ArrayList<>(obs).iterator();
        while (ite.hasNext()){
            IReportObserver rev = ite.next();
            if(rev == null){
                ite.remove();
            }else{
                rev.onDataArrived(result);
            }
        }

    }

    @Override
    public synchronized void onHeartArrived(String result ) {
        Iterator<IReportObserver> ite = new ArrayList<>(obs).iterator();
        while (ite.hasNext()){
            IReportObserver rev = ite.next();
            if(rev == null){
                ite.remove();
            }else{
                rev.onHeartArrived(result);
            }
        }

    }
}
