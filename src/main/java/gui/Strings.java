/*
 * Labels shared by the buttons and menus. Each string is both the visible text or tooltip and the
 * action command that listeners compare with equals, so editing one value changes both.
 */
package gui;

public class Strings {
  
  static final String ADD_BOX = "Add box";
  static final String ADD_PART = "Add part";
  static final String NEW_HUMANOID_MODEL = "New humanoid model";
  static final String TEXTURE_SETTINGS = "Texture settings";
  static final String SHOW_PART = "Show part";
  static final String SHOW_BOXES = "Show boxes";
  static final String CHANGE = "Change";
  static final String DELETE = "Delete";
  static final String UNDO = "Undo";
  static final String REDO = "Redo";
  static final String SAVE = "Save";
  static final String OPEN = "Open";
  /**
   * This text also titles the properties dialog.
   */
  static final String PROPERTIES = "Model properties";
}
