package com.raldevio.epz;
public class AppException extends Exception {
}
