package com.mivovel.entity;

import java.io.Serializable;

/**
 * Base of the framework's model objects.
 */
public class Bean implements Serializable {
}
