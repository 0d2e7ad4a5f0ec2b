/*
 * Holds one sample: three float readings and their time.
 */
package mic.pandora.launcher.service;

class AccelerometerValues {
    float[] value = new float[3];
    long time;
}
