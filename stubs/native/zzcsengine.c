/*
 * Stand-in for libzzcsengine.so, the emulator cores' native library that the app downloads and
 * GameEngineInterface's constructor loads from the app's files folder. It is empty: the cores'
 * Java faces in stubs/java do the work here.
 */
