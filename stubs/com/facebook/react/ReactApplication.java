// Stand-in for React Native's ReactApplication: the application lists the packages of the program.
package com.facebook.react;

import java.util.List;

public interface ReactApplication {
    List<ReactPackage> getPackages();
}
