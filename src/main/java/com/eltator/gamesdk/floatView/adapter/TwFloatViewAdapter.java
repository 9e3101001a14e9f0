/*
 * Gives each abstract hook of the base floating view an empty body. A subclass can extend it and
 * override only what it needs, and on its own it shows the ball with no extra click or side
 * behaviour.
 */
package com.eltator.gamesdk.floatView.adapter;

import com.eltator.gamesdk.floatView.base.TwBaseFloatView;

public class TwFloatViewAdapter extends TwBaseFloatView {


    @Override
    public void initOnClick() {

    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void ondestroyOnClickView() {

    }

    @Override
    public void handler_runonbackground() {

    }

    @Override
    public void handler_runonforeground() {

    }

    @Override
    public void handler_position_left() {

    }

    @Override
    public void handler_position_right() {

    }

    @Override
    public void onpause() {

    }

    @Override
    public void onresume() {

    }
}
