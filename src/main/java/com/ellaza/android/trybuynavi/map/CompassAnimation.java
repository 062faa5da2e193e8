package com.ellaza.android.trybuynavi.map;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Draws the compass needle turned by the map's rotation and tipped back by its tilt, about the
 * view's centre. It has no duration: starting it applies the current angles at once, and they are
 * kept after it ends.
 */
public class CompassAnimation extends Animation {
	private final Camera camera = new Camera();
	private float rotationDegree;
	private float elevationDegree;
	private float centerX;
	private float centerY;

	public CompassAnimation() {
		setDuration(0);
		setFillAfter(true);
		setFillEnabled(true);
	}

	public void setRotationDegree(float rotationDegree) {
		this.rotationDegree = rotationDegree;
	}

	public void setElevationDegree(float elevationDegree) {
		this.elevationDegree = elevationDegree;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2.0f;
		centerY = height / 2.0f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateX(elevationDegree);
		camera.getMatrix(matrix);
		camera.restore();
		// the map turns clockwise by rotationDegree, so north on the needle turns the other way
		matrix.preRotate(-rotationDegree);
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
