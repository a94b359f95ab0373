package com.quarobex.bean;

//采购人
public class DetelFragmentBin {
}
