/*
 * Holds the splash-screen attribute resource identifiers as static ints. They are set once in the
 * static initializer when the class is first used, and the fields are not final.
 */
package app.ui.theme;

public abstract class ThemeAttributes {
   public static int postSplashScreenTheme;
   public static int splashScreenIconSize;
   public static int windowSplashScreenAnimatedIcon;
   public static int windowSplashScreenAnimationDuration;
   public static int windowSplashScreenBackground;
   public static int windowSplashScreenIconBackgroundColor;

   static {
      // The values are copied as given. Because the fields are not final, any later assignment
      // changes them for every reader.
      postSplashScreenTheme = 2130903894;
      splashScreenIconSize = 2130903975;
      windowSplashScreenAnimatedIcon = 2130904204;
      windowSplashScreenAnimationDuration = 2130904205;
      windowSplashScreenBackground = 2130904206;
      windowSplashScreenIconBackgroundColor = 2130904207;
   }
}
