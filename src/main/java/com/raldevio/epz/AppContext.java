package com.raldevio.epz;
public class AppContext extends android.app.Application {
}
