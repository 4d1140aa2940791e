package com.briviza.srm4m.facade
