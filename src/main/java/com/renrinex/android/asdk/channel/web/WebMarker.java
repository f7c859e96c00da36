package com.renrinex.android.asdk.channel.web;

public final class WebMarker {}
