package net.zallevex.mbc2;

public class MealModel {
	  public String meal;
	  public String points;

	 public MealModel(){

	}
	  
	  /**
	   * Argument order is deliberate: picture is stored in meal, and name in points.
	   */
	  public MealModel(String picture, String name) {
	    this.meal = picture; 
	    this.points = name; 
	  }
	}
