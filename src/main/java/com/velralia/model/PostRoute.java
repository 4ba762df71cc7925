/*
 * Holds a route's name, location, description, publish flag, category ids and tags for sending.
 */
package com.velralia.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PostRoute implements Serializable
{
	String name;
	String manual_location;
	String description;
	Boolean publish;

	ArrayList<Integer> categories;
	String[] tags;

	public PostRoute()
	{

	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setLocation(String manual_location)
	{
		this.manual_location = manual_location;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setPublish(Boolean publish)
	{
		this.publish = publish;
	}

	public void setCategories(ArrayList<Integer> categories)
	{
		this.categories = categories;
	}

	public void setTags(String tags)
	{
		// Tags are comma separated and trimmed, so " run, hill " yields run and hill. split drops
		// trailing empty items, while inner ones stay as empty strings.
		String [] tagsArray = tags.split(",");

		for(int i = 0; i < tagsArray.length; i++)
		{
			tagsArray[i] = tagsArray[i].trim();
		}
		this.tags = tagsArray;
	}





}
