package org.braretro.utils;

/**
 * Background task for the name and picture look-ups of the lists; it runs as MultiThreded does.
 */
public abstract class SmartThreded<Params, Progress, Result> extends MultiThreded<Params, Progress, Result> {
}
