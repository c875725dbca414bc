package com.talvitia.base;

public final class R
{
}
