/*
 * Plain holder pairing a meal string with its points string.
 */
package net.zallevex.mbc2;

public class MealModel {
	  public String meal;
	  public String points;

	 public MealModel(){

	}
	  
	  public MealModel(String meal, String points) {
	    this.meal = meal; 
	    this.points = points; 
	  }
	}
