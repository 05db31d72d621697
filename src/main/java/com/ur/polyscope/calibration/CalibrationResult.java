/*
 * Table model that holds named values as rows in four parallel vectors, together with a status, an
 * iteration count and a minimum fixed at construction.
 */
package com.ur.polyscope.calibration;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class CalibrationResult extends AbstractTableModel {
	  String Status;
	  int iterations;
	  double minima;

	  /**
	   * Element i of each vector belongs to row i; add and removeAll change all four together,
	   * which keeps their lengths equal.
	   */
	  private Vector<String> name;
	  private Vector<String> unit;
	  private Vector<Boolean> selected;
	  private Vector<Double> value;

	  public CalibrationResult(String Status, int iterations, double minima) {
		this.name = new Vector<String>();
		this.unit = new Vector<String>();
		this.selected = new Vector<Boolean>();
		this.value = new Vector<Double>();
		this.Status = Status;
		this.iterations = iterations;
		this.minima = minima;
	}	  
	  
	public void removeAll() {
		this.name.removeAllElements();
		this.unit.removeAllElements();
		this.selected.removeAllElements();
		this.value.removeAllElements();
	}

	public void add(String name, Boolean selected, Double value, String unit) {
		this.name.add(name);
		this.selected.add(selected);
		this.value.add( value);
		this.unit.add(unit);		
	}
	
	public  int size() {
		return this.name.size();
	}
	
    /**
     * Three columns map to name, value and unit; the selected flag is stored but never shown.
     */
    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return this.name.size();
    }

    /**
     * A row outside 0 to size()-1 makes elementAt throw ArrayIndexOutOfBoundsException, while any
     * column other than 0, 1 or 2 returns the text "Error". For example, after add("x", true, 1.5,
     * "mm"), getValueAt(0, 1) gives 1.5.
     */
    @Override
    public Object getValueAt(int row, int col) {
    	
    	switch (col) {        
    	  case 0: return this.name.elementAt(row);        
    	  case 1: return this.value.elementAt(row);        
    	  case 2: return this.unit.elementAt(row);
    	  
    	  default:
    		  return new String("Error");
    	}
    }

	/**
	 * @return the status
	 */
	public String getStatus() {
		return Status;
	}

	
	/**
	 * @return the iterations
	 */
	public int getIterations() {
		return iterations;
	}
	
	/**
	 * @return the minima
	 */
	public double getMinima() {
		return minima;
	}
	
}
