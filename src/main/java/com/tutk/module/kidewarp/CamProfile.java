/*
 * Plain field holder handed to KIDewarp's native profile and adjustment calls.
 */
package com.tutk.module.kidewarp;

public class CamProfile {
	public int		Radius;
	public float	RSPH;
	public float	X0;
	public float	Y0;
	public float	VisualAngle;
	public float	CutOff;

}
