/*
 * Owns a WebRTC PeerConnectionFactory and the EglBase it uses, creating and releasing them on a
 * background executor. create builds a single-thread executor and queues factory creation, while
 * initialize queues the same creation on an executor the caller supplies. createFactory reads a
 * fixed ConnectionConfig to choose field trials, codecs and tracing, builds an audio device module
 * whose error callbacks funnel into reportError, then notifies the listener. dispose queues
 * release behind any pending creation, and getFactory returns null until creation has run and
 * again after release.
 */
package org.zalritia.librtc;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import go.AppLog;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactoryManager
{
	private static final String logTag = "URtcPeerConnectionFact";

	private static final String audioCodecIsac = "ISAC";
	private static final String videoCodecH264High = "H264 High";
	private static final String fieldTrialFlexFec = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
	private static final String fieldTrialIntelVp8 = "WebRTC-IntelVP8/Enabled/";
	private static final String fieldTrialMinimizeResampling = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
	private static final String fieldTrialSpsPps = "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";

	/**
	 * Cleared each time createFactory runs and set by the first error after that; reportError
	 * writes it through a queued task, not on the caller's thread.
	 */
	private boolean errorReported;
	private boolean isacEnabled;
	private EglBase eglBase;
	private Context context;

	private PeerConnectionFactoryManager.FactoryListener listener;
	private PeerConnectionFactory factory;
	private ExecutorService executor = null;
	/**
	 * Fixed connection settings that drive field trials, tracing, codec choice and the audio
	 * device warning; the createFactory parameter of the same name is a different object, the
	 * factory options.
	 */
	private PeerConnectionWrapper.ConnectionConfig options = new PeerConnectionWrapper.ConnectionConfig(true, true, true, false, 0, 0, 0, 0, "H264 Baseline", true, false, 0, "OPUS", false, false, false, false, false, false, false, false, false, null);

	/**
	 * Logs at once on the caller's thread, then hands the flag update to the executor so it is
	 * ordered with the factory tasks; repeated errors leave the flag true.
	 */
	private void reportError(String errorMessage)
	{
		AppLog.error(logTag, "URtc PeerConnectionClient reportError: Peerconnection error: " + errorMessage);

		executor.execute(()->
		{
			if (!errorReported)
			{
				errorReported = true;
			}
		});
	}

	/**
	 * Private so instances come from create; the constructor itself starts the asynchronous
	 * creation, so the factory is not ready when create returns.
	 */
	private PeerConnectionFactoryManager(Context context, PeerConnectionFactory.Options options)
	{
		if (factory != null)
		{
			throw new IllegalStateException("PeerConnectionFactory has already been constructed");
		}
		executor = Executors.newSingleThreadExecutor();
		eglBase = EglBase.create();
		this.context = context;
		executor.execute(() -> initializeAsync(options));
	}

	public static PeerConnectionFactoryManager create(Context context, PeerConnectionFactory.Options options)
	{
		return new PeerConnectionFactoryManager(context, options);
	}

	private void initializeAsync(PeerConnectionFactory.Options options)
	{
		createFactory(options);
	}

	/**
	 * Throws while a factory or EglBase exists; an instance from create already holds an EglBase,
	 * so this succeeds only after a queued dispose has run. The executor argument is used for this
	 * one task and not stored, so dispose still uses the constructor's executor.
	 */
	public void initialize(Context context, PeerConnectionFactory.Options options, ExecutorService executor)
	{
		if (factory != null || eglBase != null)
		{
			throw new IllegalStateException("PeerConnectionFactory has already been constructed");
		}
		eglBase = EglBase.create();
		this.context = context;

		executor.execute(() -> initializeWithService(options));
	}

	private void initializeWithService(PeerConnectionFactory.Options options)
	{
		createFactory(options);
	}

	private void releaseAsync()
	{
		releaseResources();
	}

	/**
	 * Returns at once; the release runs later on the executor, after tasks queued before it.
	 */
	public void dispose()
	{
		executor.execute(() -> releaseAsync());
	}

	/**
	 * Releases the EglBase first, then the factory, and only then tells the listener; fields are
	 * nulled, so a second call releases nothing but notifies again.
	 */
	private void releaseResources()
	{
		if (eglBase != null)
		{
			eglBase.release();
			eglBase = null;
		}

		if (factory != null)
		{
			factory.dispose();
			factory = null;
		}

		if (listener != null)
		{
			listener.onFactoryReleased();
		}
	}

	public PeerConnectionFactory getFactory()
	{
		return factory;
	}

	public EglBase getEglBase()
	{
		return eglBase;
	}

	public ExecutorService getExecutor()
	{
		return executor;
	}

	/**
	 * Concatenates in a fixed order: FlexFEC if enabled, Intel VP8 always, minimized resampling if
	 * disableAgc is set, SPS/PPS keyframe always. Each piece ends with a slash, so they chain;
	 * with both flags off only the Intel VP8 and SPS/PPS trials remain.
	 */
	private static String buildFieldTrials(PeerConnectionWrapper.ConnectionConfig peerConnectionParameters)
	{
		String fieldTrials = "";

		if (peerConnectionParameters.enableFlexFec)
		{
			fieldTrials += fieldTrialFlexFec;

			AppLog.info(logTag, "URtc PeerConnectionClient getFieldTrials: Enable FlexFEC field trial.");
		}

		fieldTrials += fieldTrialIntelVp8;

		if (peerConnectionParameters.disableAgc)
		{
			fieldTrials += fieldTrialMinimizeResampling;

			AppLog.info(logTag, "URtc PeerConnectionClient getFieldTrials: Disable WebRTC AGC field trial.");
		}

		fieldTrials += fieldTrialSpsPps;

		return fieldTrials;
	}

	private void createFactory(PeerConnectionFactory.Options options)
	{
		errorReported = false;
		final String fieldTrialsString = buildFieldTrials(this.options);

		AppLog.info(logTag, "URtc PeerConnectionClient Initialize WebRTC. Field trials: " + fieldTrialsString);
		// Global WebRTC initialization with the field trials has to happen before
		// PeerConnectionFactory.builder is used below.
		PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).setFieldTrials(fieldTrialsString).setEnableInternalTracer(true).createInitializationOptions());

		if (this.options.enableTracing)
		{
			final String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt";
			PeerConnectionFactory.startInternalTracingCapture(fileName);
		}

		isacEnabled = (this.options.audioCodec != null && this.options.audioCodec.equals("ISAC"));

		final AudioDeviceModule adm = createAudioDevice();

		if (options != null)
		{
			AppLog.info(logTag, "URtc PeerConnectionClient createPeerConnectionFactoryInternal: Factory networkIgnoreMask option: " + options.networkIgnoreMask);
		}

		// Only an exact match on the H264 High name enables the high profile, and it is passed
		// only to the hardware encoder factory.
		final boolean enableH264HighProfile = videoCodecH264High.equals(this.options.videoCodec);
		VideoEncoderFactory videoEncoderFactory;
		VideoDecoderFactory videoDecoderFactory;
		if (this.options.useHardwareCodecs)
		{
			videoEncoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, enableH264HighProfile);
			videoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
		}
		else
		{
			videoEncoderFactory = new SoftwareVideoEncoderFactory();
			videoDecoderFactory = new SoftwareVideoDecoderFactory();
		}

		// this.factory is set only here, inside the queued task, so other threads may see null
		// until this task has run.
		this.factory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(adm).setVideoEncoderFactory(videoEncoderFactory).setVideoDecoderFactory(videoDecoderFactory).createPeerConnectionFactory();

		AppLog.info(logTag, "URtc PeerConnectionClient createPeerConnectionFactoryInternal: Peer connection factory created.");

		adm.release();

		if (listener != null)
			listener.onFactoryCreated();
	}

	/**
	 * Hardware echo cancellation and noise suppression are turned off in the module; each of the
	 * six record and track error callbacks logs the error and then calls reportError.
	 */
	AudioDeviceModule createAudioDevice()
	{
		if (!options.externalOpenSlesAdm)
		{
			AppLog.warn(logTag, "URtc PeerConnectionClient createJavaAudioDevice: External OpenSLES ADM not implemented yet.");
		}

		// Set audio record error callbacks.
		final JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback()
		{
			@Override
			public void onWebRtcAudioRecordInitError(String errorMessage)
			{
				AppLog.error(logTag, "URtc PeerConnectionClient createJavaAudioDevice: onWebRtcAudioRecordInitError: " + errorMessage);
				reportError(errorMessage);
			}

			@Override
			public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage)
			{
				AppLog.error(logTag, "URtc PeerConnectionClient createJavaAudioDevice: onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
				reportError(errorMessage);
			}

			@Override
			public void onWebRtcAudioRecordError(String errorMessage)
			{
				AppLog.error(logTag, "URtc PeerConnectionClient createJavaAudioDevice: onWebRtcAudioRecordError: " + errorMessage);
				reportError(errorMessage);
			}
		};

		final JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback()
		{
			@Override
			public void onWebRtcAudioTrackInitError(String errorMessage)
			{
				AppLog.error(logTag, "URtc PeerConnectionClient createJavaAudioDevice: onWebRtcAudioTrackInitError: " + errorMessage);
				reportError(errorMessage);
			}

			@Override
			public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage)
			{
				AppLog.error(logTag, "URtc PeerConnectionClient createJavaAudioDevice: onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
				reportError(errorMessage);
			}

			@Override
			public void onWebRtcAudioTrackError(String errorMessage)
			{
				AppLog.error(logTag, "URtc PeerConnectionClient createJavaAudioDevice: onWebRtcAudioTrackError: " + errorMessage);
				reportError(errorMessage);
			}
		};

		return JavaAudioDeviceModule.builder(this.context).setUseHardwareAcousticEchoCanceler(false).setUseHardwareNoiseSuppressor(false).setAudioRecordErrorCallback(audioRecordErrorCallback).setAudioTrackErrorCallback(audioTrackErrorCallback).createAudioDeviceModule();
	}

	/**
	 * The queued tasks read the listener at their notify step, so it must be set before a task
	 * reaches that step to receive its callback.
	 */
	public void setListener(PeerConnectionFactoryManager.FactoryListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Both callbacks run on whichever executor ran the creation or release task, not on the thread
	 * that called create or dispose.
	 */
	public interface FactoryListener
	{
		void onFactoryCreated();

		void onFactoryReleased();
	}
}
