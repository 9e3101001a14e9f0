/*
 * Holds heartbeat values in five fields (hSec, hTime, hTimeLast, hToken, sTime), each reached
 * through one getter and one setter that store and return the value unchanged with no validation
 * or derivation. Accessor names differ from the fields, for example geHeartToken returns hToken
 * and getHeartime returns hTime, so callers must use those names exactly.
 */
package com.eltator.reportbus.pojo;

public class Heart {

    private  long hSec;

    private  long hTime;

    private  long hTimeLast;

    private String hToken;

    private long sTime;

    public String geHeartToken(){
        return hToken;
    }



    public  long getHeartSec(){
        return hSec;
    }



    public  long getHeartTimeLast(){
        return hTimeLast;
    }



    public  long getHeartime(){
        return  hTime;
    }


    public  long getStartTime(){
        return  sTime;
    }


    public void setHeartSec(long sec){
        this.hSec = sec;
    }

    public void setHeartTime(long heartTime){
        this.hTime = heartTime;
    }

    public void setHeartTimeLast(long timeLast){
        this.hTimeLast = timeLast;
    }


    public void setHeartToken(String heartToken){
        this.hToken = heartToken;
    }

    public void setStartTime(long startTime){
       this.sTime = startTime;
    }

}
