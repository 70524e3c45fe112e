package io.tormera.sdk;

public abstract class ListSourceBase<T> extends ObserverRegistry2<T> implements AsyncListSource<T> {
}
