package com.lorrazo.NZHGD.GD;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated constant holding the custom permission name declared for receiving maps messages.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.getcitynamegoogle.permission.MAPS_RECEIVE";
    }
}
