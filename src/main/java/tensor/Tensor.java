/*
 * Holds a flat float array sized from a shape array of dimensions; the companion's computeSize
 * multiplies the dimensions, and both the constructor and reshape use it to size data.
 */
package tensor;

import kotlin.collections.ArraysKt;

public final class Tensor {
    public static final Companion Companion = new Companion();
    /**
     * Kept by reference, not copied; changing the caller's array later alters getDimension but not
     * size.
     */
    private int[] shape;
    private int size;
    private float[] data;

    public Tensor(int[] shape) {
        this.shape = shape;
        this.size = Companion.computeSize(shape);
        this.data = new float[this.size];
    }

    public final float[] getData() {
        return this.data;
    }

    public final int getDimension(int dimension) {
        return this.shape[dimension];
    }

    public final int getDimensionCount() {
        return this.shape.length;
    }

    public final void reshape(int[] shape) {
        this.shape = shape;
        int newSize = Companion.computeSize(shape);
        float[] newData = new float[newSize];
        // Keep as much of the old contents as fits into the new size
        System.arraycopy(this.data, 0, newData, 0, Math.min(this.size, newSize));
        this.data = newData;
        this.size = newSize;
    }

    public static final class Companion {
        private Companion() {
        }

        // Number of elements: product of all dimensions
        private final int computeSize(int[] shape) {
            // An empty shape throws; a one-dimension shape skips the loop and returns shape[0].
            if (shape.length == 0) {
                throw new UnsupportedOperationException("Empty array can't be reduced.");
            }
            int product = shape[0];
            int lastIndex = ArraysKt.getLastIndex(shape);
            int index = 1;
            if (1 <= lastIndex) {
                while (true) {
                    // Example: {2,3,4} gives 2*3=6, then 6*4=24; products beyond int range wrap.
                    product *= shape[index];
                    if (index == lastIndex) {
                        return product;
                    }
                    index++;
                }
            }
            return product;
        }
    }
}
