/* Stand-in for the DRM vendor's device library libmaoma_server.so: the app only loads it
   (System.loadLibrary("maoma_server")); the Java stand-in in stubs/java does the work. */
