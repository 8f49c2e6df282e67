package com.ox.blockmaniapuzzle;

/**
 * Holds a cell's row (I) and column (J) on the board.
 */
public class BPoint {

    private int imatrix, jmatrix;

    public BPoint(int imatrix, int jmatrix) {

        this.imatrix = imatrix;
        this.jmatrix = jmatrix;
    }

    public int getI() {
        return imatrix;
    }

    public int getJ() {
        return jmatrix;
    }
}
