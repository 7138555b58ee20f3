package com.galnovel.bean;

/**
 * Declared by WriteOrder, which never uses it; it has no fields.
 */
public class Jsonbean {
}
