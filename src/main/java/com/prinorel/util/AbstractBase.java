package com.prinorel.util;

/**
 * Declares no members; subclasses inherit nothing from it beyond Object.
 */
public abstract class AbstractBase {}
