/*
 * Holds a grid of bytes stored as rows indexed [y][x], while the accessors take x first. The
 * sizing constructor allocates the grid and sets format 0, which enables the text dump. The
 * no-argument constructor leaves cells null and format 1, so toString falls back to Object's form.
 */
package app.matrix;

import java.lang.reflect.Array;

public final class BitMatrix {
    public Object cells;
    public int height;
    public final int format;
    public int width;

    public BitMatrix() {
        this.format = 1;
    }

    public byte getCell(int x, int y) {
        return ((byte[][]) this.cells)[y][x];
    }

    public void setCell(int x, int y, int value) {
        ((byte[][]) this.cells)[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean isSet) {
        ((byte[][]) this.cells)[y][x] = (byte) (isSet ? 1 : 0);
    }

    @Override
    public String toString() {
        switch (this.format) {
            case 0:
                // Each cell prints as two characters: " 0", " 1", or two spaces for any other
                // value, and each row ends with a newline. For example, a 2x1 grid holding 1 and 5
                // prints " 1  \n".
                StringBuilder sb = new StringBuilder((this.width * 2 * this.height) + 2);
                for (int y = 0; y < this.height; y++) {
                    byte[] row = ((byte[][]) this.cells)[y];
                    for (int x = 0; x < this.width; x++) {
                        byte value = row[x];
                        if (value != 0) {
                            if (value != 1) {
                                sb.append("  ");
                            } else {
                                sb.append(" 1");
                            }
                        } else {
                            sb.append(" 0");
                        }
                    }
                    sb.append('\n');
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public BitMatrix(int width, int height) {
        this.format = 0;
        this.cells = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{height, width});
        this.width = width;
        this.height = height;
    }
}
