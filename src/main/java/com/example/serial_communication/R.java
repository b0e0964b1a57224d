package com.example.serial_communication;

public final class R {
    private R() {
    }
}
