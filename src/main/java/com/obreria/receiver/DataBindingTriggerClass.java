package com.obreria.receiver;

/**
 * Simply a dummy class.
 */
public class DataBindingTriggerClass {
 }
