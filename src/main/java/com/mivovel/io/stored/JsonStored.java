package com.mivovel.io.stored;

/**
 * Declares an empty class with no fields or methods.
 */
public class JsonStored {
}
