package com.duanqu.qupai.utils;

import java.util.ArrayList;

/**
 * Keeps observers and tells each of them about a change.
 */
public class Observable {

    private final ArrayList<Observer> _Observers = new ArrayList<>();

    public void addObserver(Observer observer) {
        _Observers.add(observer);
    }

    public void notifyObservers(Object data) {
        for (Observer o : new ArrayList<>(_Observers)) {
            o.update(this, data);
        }
    }
}
