/*
 * Three install states an app can be in, with no extra data.
 */
package com.example.pushservice.model;

public enum AppStatus {
    STATUS_INSTALLED, STATUS_NEED_UPDATE, STATUS_NOT_INSTALLED
}
