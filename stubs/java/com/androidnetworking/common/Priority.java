package com.androidnetworking.common;

/** Stand-in for Fast Android Networking's Priority (not served here). */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
