/*
 * Each call creates a new exam engine, learn method 2.
 */
package com.meltavex.meltavex2.logical.learnmethod;

public class BYLearnMethodFactoryExam extends BYLearnMethodFactory {

    @Override
    public BYLearnMethod createLearnMethod() {
        return new BYLearnMethodExam();
    }
}
