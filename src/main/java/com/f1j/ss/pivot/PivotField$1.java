package com.f1j.ss.pivot;
