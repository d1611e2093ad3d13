package com.dralatec.core;

public final class R {
    private R() {
    }
}
