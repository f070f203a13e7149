package com.f1j.data;

/** SKELETON */
public interface DataRangeCollection {
}
