package com.eltator.reportbus;

import java.util.HashMap;

/**
 * the game's common params, sent with every message (keys of {@link ActionParam.Key})
 */
public interface IGameParam {

    HashMap<String, String> getGameParams();
}
