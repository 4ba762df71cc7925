/*
 * Holds one package-private url string, which Commercial.getCommercialUrl returns.
 */
package com.velralia.model;

import java.io.Serializable;

public class CommercialType implements Serializable
{
	String url;	
}
