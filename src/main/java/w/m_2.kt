package w

import standin.CameraFrameSource

// w.m_2 is CameraX's ImageProxy; camera frames come from the camera stand-in, so the name points at its Frame.
typealias m_2 = CameraFrameSource.Frame
