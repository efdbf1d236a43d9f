package com.valvivo.read.common.entity;

import java.io.Serializable;

/**
 * Superclass of the entities read from the server.
 */
public class BaseEntity implements Serializable {
}
