/*
 * Each call creates a new random learning engine, learn method 0.
 */
package com.meltavex.meltavex2.logical.learnmethod;

public class BYLearnMethodFactoryRandom extends BYLearnMethodFactory {

    @Override
    public BYLearnMethod createLearnMethod() {
        return new BYLearnMethodRandom();
    }
}
