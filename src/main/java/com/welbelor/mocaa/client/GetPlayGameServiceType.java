/*
 * Maps Play game services usage states to int codes and back: toValue returns the code and parse
 * inverts it. For example, parse(2) gives UserCanceled, while any value outside -1..2 throws a
 * RuntimeException.
 */
package com.welbelor.mocaa.client;

/**
 * Type class for Play game services usage.
 */
public enum GetPlayGameServiceType {
    Null(-1),
    NotUsing(0),
    Using(1),
    UserCanceled(2);

    private final int mValue;

    private GetPlayGameServiceType(int value) {
        this.mValue = value;
    }

    public static GetPlayGameServiceType parse(int value) {
        switch (value) {
            case -1:
                return Null;

            case 0:
                return NotUsing;

            case 1:
                return Using;

            case 2:
                return UserCanceled;

            default:
                throw new RuntimeException("value is invalid");
        }
    }

    public int toValue() {
        return this.mValue;
    }
}
