package com.meltavex.meltavex2.logical.learnmethod;

import java.io.Serializable;

/**
 * Creates the engine of one learn method. The controller keeps the factory to tell the mode.
 */
public abstract class BYLearnMethodFactory implements Serializable {

    public abstract BYLearnMethod createLearnMethod();
}
