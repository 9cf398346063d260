package com.welbelix.gaian.welbelix.model;

/**
 * Only named as the element type of lists that nothing fills; it holds one id like
 * FLCSelectionModel.
 */
public class SelectionModel extends FLCSelectionModel {
}
