package com.eltator.reportbus;

public final class R {
}
