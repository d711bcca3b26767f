package com.belbero.g4dmjhcn;

public final class R {
}
