/*
 * Each call creates a new long-term memory engine, learn method 1.
 */
package com.meltavex.meltavex2.logical.learnmethod;

public class BYLearnMethodFactoryLongTermMemory extends BYLearnMethodFactory {

    @Override
    public BYLearnMethod createLearnMethod() {
        return new BYLearnMethodLongTermMemory();
    }
}
