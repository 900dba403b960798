package com.raldevio.epz;
public class AppManager {
}
