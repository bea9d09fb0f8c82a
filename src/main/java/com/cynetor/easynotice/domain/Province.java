/*
 * Serializable province with a name and its cities; the list field is named city in the singular
 * and is null until set.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 省份
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private List<City> city;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCity() {
		return city;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}

}
