/*
 * Serializable city with only a name; Province holds a list of these.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
