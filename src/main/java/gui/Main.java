/*
 * Starts the editor by building the main window and making it visible.
 */
package gui;

public class Main {

  public static void main(String[] args) {
    FMain frame = new FMain();
    frame.setVisible(true);
  }
}
