/*
 * Stand-in for the Fast Android Networking library: request priorities (accepted, not used).
 */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
