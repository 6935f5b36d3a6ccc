/*
 * Plain String record of one region's code, coordinates, title, soil and terrain descriptions,
 * plus region_GE.
 */
package com.jalleto.earthnanny.data.model;

public class Region {
	public String regionCode;  //区域编码
	public String regionLat;	//区域坐标纬度
	public String regionLon;	//区域坐标经度
	public String regionTitle;  //区域标题
	public String regionSoil; //	区域土质
	public String regionPosition;  //区域地貌
	public String regionTerrain; //区域地形
	public String region_GE; //整个面坐标
}
