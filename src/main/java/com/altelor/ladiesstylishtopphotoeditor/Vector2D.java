/*
 * Mutable 2D point and vector used for touch tracking. copyFrom, setPosition and add change the
 * object in place and return it for chaining, while subtract and normalize return new objects.
 */
package com.altelor.ladiesstylishtopphotoeditor;

public class Vector2D {

  private float posX = 0f;
  private float posY = 0f;

  public Vector2D() {}

  public Vector2D(Vector2D v) {
    this.posX = v.posX;
    this.posY = v.posY;
  }

  public Vector2D(float posX, float posY) {
    this.posX = posX;
    this.posY = posY;
  }

  public float getPosX() {
    return this.posX;
  }

  public float getPosY() {
    return this.posY;
  }

  public float length() {
    return (float) Math.sqrt(this.posX * this.posX + this.posY * this.posY);
  }

  public Vector2D copyFrom(Vector2D v) {
    this.posX = v.getPosX();
    this.posY = v.getPosY();
    return this;
  }

  public Vector2D setPosition(float posX, float posY) {
    this.posX = posX;
    this.posY = posY;
    return this;
  }

  public Vector2D add(Vector2D v) {
    this.posX += v.getPosX();
    this.posY += v.getPosY();
    return this;
  }

  /**
   * Returns v1 minus v2; for example, (5, 7) minus (2, 3) gives (3, 4), whose length is 5.
   */
  public static Vector2D subtract(Vector2D v1, Vector2D v2) {
    return new Vector2D(v1.posX - v2.posX, v1.posY - v2.posY);
  }

  /**
   * Gives v2's angle minus v1's in radians, unwrapped, so the result lies in (-2π, 2π); for
   * example, v1 (1, 0) and v2 (0, 1) give π/2. A zero vector counts as angle 0.
   */
  public static float angleBetween(Vector2D v1, Vector2D v2) {
    Vector2D v1Normalized = Vector2D.normalize(v1);
    Vector2D v2Normalized = Vector2D.normalize(v2);
    double angle1 = Math.atan2(v1Normalized.posY, v1Normalized.posX);
    double angle2 = Math.atan2(v2Normalized.posY, v2Normalized.posX);
    return (float) (angle2 - angle1);
  }

  public static Vector2D normalize(Vector2D v) {
    float length = v.length();
    if (length == 0.0f) {
      return new Vector2D();
    } else {
      return new Vector2D(v.posX / length, v.posY / length);
    }
  }

  public String toString() {
    return String.format("(%.4f, %.4f)", this.posX, this.posY);
  }
}
