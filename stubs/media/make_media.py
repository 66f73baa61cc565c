#!/usr/bin/env python3
"""Writes the tiny media files the MediaStore stand-in lists in runs and tests: short 16-bit PCM
mono WAVs (8 kHz, 0.25-0.5 s, a sine tone each), since ExoPlayer under Robolectric plays raw PCM
only. Run from this folder: python3 make_media.py"""
import math, struct, wave

FILES = {"Movies/City-lights.wav": (440, 0.25), "Movies/Ocean-waves.wav": (330, 0.5),
         "Camera/Birthday-party.wav": (550, 0.25)}
for name, (freq, seconds) in FILES.items():
    with wave.open(name, "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
        n = int(8000 * seconds)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / 8000))) for i in range(n)))
