package com.ixledor.application.interfaces;

/**
 * Callbacks for raw acceleration readings on three axes and for a detected shake with its force.
 */
public interface AccelerometerListener {

    public void onAccelerationChanged(float x, float y, float z);

    public void onShake(float force);
}
